['metrics', 'application', 'configuration'].forEach(function (name) {
  fetch('/' + name)
    .then(function (response) { return response.json(); })
    .then(function (json) { document.getElementById(name).textContent = JSON.stringify(json, null, 2); });
});
